package cn.com.dormetra;

import org.robolectric.annotation.Config;

/**
 * The TV's start: StartScreen on a host whose configuration is a television's, as Android starts
 * the program on a TV.
 */
@Config(qualifiers = "television")
public class StartTvScreen extends StartScreen {
}

package cn.com.dormetra.msg;

/**
 * EventBus event: the lesson conference's call is connected (posted by MHLessonManager).
 */
public class ConferenceConnectedSuccessMessage {
}

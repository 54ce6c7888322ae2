/*
 * Declares main-screen actions: personal conference, joining a group, starting a group conference,
 * and release.
 */
package cn.com.dormetra.ui.model;

public interface MainActivityModel {
    void createPersonalConference();

    void release();

    void joinGroup(String groupid);

    void startGroupConference(String groupid, boolean isOpenMic, boolean isOpenVideo);

}

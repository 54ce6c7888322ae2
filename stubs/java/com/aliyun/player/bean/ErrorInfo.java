// Stand-in for the Aliyun video player SDK (com.aliyun.player), which no registry serves.
package com.aliyun.player.bean;

/**
 * Handed to the error listener when a source can't be opened or breaks off; the app reads nothing
 * from it.
 */
public class ErrorInfo {
}

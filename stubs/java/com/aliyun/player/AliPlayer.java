// Stand-in for the Aliyun video player SDK (com.aliyun.player), which no registry serves: a plain
// player that takes its source, reports its states to the listeners and renders nothing.
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;

/**
 * A player of one URL source.
 */
public interface AliPlayer extends IPlayer {
    void setDataSource(UrlSource source);
}

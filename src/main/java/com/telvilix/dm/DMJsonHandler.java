package com.telvilix.dm;

/**
 * 标记接口，扩展自 DMHandler
 */
public interface DMJsonHandler extends DMHandler {
}

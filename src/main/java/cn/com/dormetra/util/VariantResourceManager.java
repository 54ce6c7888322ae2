/*
 * Keeps two integer-keyed maps for resource names and string values behind a private constructor,
 * so no other class can create an instance.
 */
package cn.com.dormetra.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录变量资源数据，仅支持字符串值
 */
public class VariantResourceManager {
    private final Map<Integer, String> resourceNames = new HashMap<>();
    private final Map<Integer, String> resourceValues = new HashMap<>();

    private VariantResourceManager() {
    }
}

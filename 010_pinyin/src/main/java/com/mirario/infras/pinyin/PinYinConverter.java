/*
 * Contract for turning general text or a personal name into pinyin.
 */
package com.mirario.infras.pinyin;

public interface PinYinConverter {
    String convert(String text);

    String convertChineseName(String name);
}

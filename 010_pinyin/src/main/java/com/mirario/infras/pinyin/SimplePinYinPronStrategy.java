/*
 * Resolves a character with several readings by always taking the first.
 */
package com.mirario.infras.pinyin;

/**
 * 简单白话拼音读法策略，总是取第一种读法
 */
public class SimplePinYinPronStrategy implements PinYinPronStrategy {
    @Override
    public String decide(String[] pinyinArray, char[] chars, int index) {
        return pinyinArray[0];
    }
}

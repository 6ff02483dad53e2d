package com.mirario.infras.pinyin;

/**
 * 拼音读法拆分策略，找出比较合理的读法
 */
public interface PinYinPronStrategy {
    /**
     * 针对pinyin拆分读法，找出比较合理的一种
     *
     * @param pinyinArray 拆分的读法，可能有1种或者多种读法
     * @param chars       同音词的上下文字符
     * @param index       当前同音词在上下文中的位置
     * @return 返回合理的一种读法
     */
    String decide(String[] pinyinArray, char[] chars, int index);
}

/*
 * Holds the set of strategy objects and the connector string that a pinyin conversion reads
 * through the IPinyinContext getters. A caller gets an empty instance from newInstance, fills it
 * through the chained setters and then passes it on. Each getter returns whatever its setter last
 * stored, or null if that setter was never called.
 */
package com.github.houbb.pinyin.api.impl;

import com.github.houbb.pinyin.api.IPinyinContext;
import com.github.houbb.pinyin.spi.IPinyinChinese;
import com.github.houbb.pinyin.spi.IPinyinData;
import com.github.houbb.pinyin.spi.IPinyinSegment;
import com.github.houbb.pinyin.spi.IPinyinTone;
import com.github.houbb.pinyin.spi.IPinyinToneReverse;
import com.github.houbb.pinyin.spi.IPinyinToneStyle;

/**
 * 上下文信息
 */
public class PinyinContext implements IPinyinContext {

    /**
     * 汉字
     */
    private IPinyinChinese chinese;

    /**
     * 连接符
     */
    private String connector;

    /**
     * 数据
     */
    private IPinyinData data;

    /**
     * 声调反转
     */
    private IPinyinToneReverse pinyinToneReverse;

    /**
     * 分词引擎
     */
    private IPinyinSegment segment;

    /**
     * 输出风格
     */
    private IPinyinToneStyle style;

    /**
     * 声调
     */
    private IPinyinTone tone;

    /**
     * Each setter stores its argument and returns this, so calls can be chained, as in
     * newInstance().chinese(c).connector(" ").data(d). No setter checks for null.
     */
    public PinyinContext chinese(IPinyinChinese chinese) {
        this.chinese = chinese;
        return this;
    }

    public PinyinContext connector(String connector) {
        this.connector = connector;
        return this;
    }

    public PinyinContext data(IPinyinData data) {
        this.data = data;
        return this;
    }

    public PinyinContext pinyinToneReverse(IPinyinToneReverse pinyinToneReverse) {
        this.pinyinToneReverse = pinyinToneReverse;
        return this;
    }

    public PinyinContext segment(IPinyinSegment segment) {
        this.segment = segment;
        return this;
    }

    public PinyinContext style(IPinyinToneStyle style) {
        this.style = style;
        return this;
    }

    public PinyinContext tone(IPinyinTone tone) {
        this.tone = tone;
        return this;
    }

    /**
     * The getters apply no defaults. Any part left unset comes back as null, so the caller must
     * set every part that later code reads.
     */
    @Override
    public IPinyinChinese chinese() {
        return chinese;
    }

    @Override
    public String connector() {
        return connector;
    }

    @Override
    public IPinyinData data() {
        return data;
    }

    @Override
    public IPinyinToneReverse pinyinToneReverse() {
        return pinyinToneReverse;
    }

    @Override
    public IPinyinSegment segment() {
        return segment;
    }

    @Override
    public IPinyinToneStyle style() {
        return style;
    }

    @Override
    public IPinyinTone tone() {
        return tone;
    }

    /**
     * Creates an instance with every field null. The fields are filled only through the chained
     * setters above.
     */
    public static PinyinContext newInstance() {
        return new PinyinContext();
    }

}

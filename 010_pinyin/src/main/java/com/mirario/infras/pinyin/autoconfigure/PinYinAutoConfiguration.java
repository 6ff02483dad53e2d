/*
 * Registers both pronunciation strategies and a converter wired to them. This happens only when
 * the current context, ignoring parent contexts, has no PinYinConverter bean.
 */
package com.mirario.infras.pinyin.autoconfigure;

import com.mirario.infras.pinyin.ChineseNamePronStrategy;
import com.mirario.infras.pinyin.PinYinConverter;
import com.mirario.infras.pinyin.PinYinConverterImpl;
import com.mirario.infras.pinyin.SimplePinYinPronStrategy;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.SearchStrategy;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnMissingBean(value = PinYinConverter.class, search = SearchStrategy.CURRENT)
public class PinYinAutoConfiguration {

    @Bean
    public SimplePinYinPronStrategy simplePinYinPronStrategy() {
        return new SimplePinYinPronStrategy();
    }

    @Bean
    public ChineseNamePronStrategy chineseNamePronStrategy() throws Exception {
        ChineseNamePronStrategy chineseNamePronStrategy = new ChineseNamePronStrategy();
        // The name tables load when the bean is created, so an IO error other than a missing file
        // fails startup.
        chineseNamePronStrategy.doLoad();
        return chineseNamePronStrategy;
    }

    @Bean
    public PinYinConverter defaultPinYinConverter() throws Exception {
        PinYinConverterImpl pinYinConverter = new PinYinConverterImpl();
        // Inside a proxied configuration class these bean-method calls return the container's
        // singletons, so the tables are not loaded twice.
        pinYinConverter.setChineseNamePronStrategy(chineseNamePronStrategy());
        pinYinConverter.setSimplePinYinPronStrategy(simplePinYinPronStrategy());
        return pinYinConverter;
    }
}

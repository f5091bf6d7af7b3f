/*
 * Base for request parameter classes; the runtime-retained Key annotation marks fields and gives
 * the JSON name each is written under.
 */
package cn.tornevia.sdk.shell.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数的基类，带Key注解的字段由JsonMapper读写
 */
public abstract class Params {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Key {
        String value();
    }
}

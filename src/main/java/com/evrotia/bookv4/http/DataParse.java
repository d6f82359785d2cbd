/*
 * Marks a Retrofit service method with how its JSON response should be converted.
 * HttpConverterFactory reads only value() from it, so type() has no effect on conversion.
 */
package com.evrotia.bookv4.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)

@Retention(RetentionPolicy.RUNTIME)
public @interface DataParse {
    ParseType value();//解析类型

    /**
     * The parse type used when a method carries no DataParse annotation.
     */
    ParseType TYPE_DEFAULT = ParseType.DATA;//解析类型：默认解析DATA

    ParseType type() default ParseType.DATA;//解析类型：默认解析DATA

    public static enum ParseType {
        NOT_DATA, //表示不是解析DATA节点
        DATA,     //表示解析DATA节点
        NONE      //表示服务器返回不是标准json数据
    }
}

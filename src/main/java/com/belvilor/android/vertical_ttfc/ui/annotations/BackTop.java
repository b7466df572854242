/*
 * Runtime-retained annotation for types whose single element names a method, so it can be read
 * through reflection.
 */
package com.belvilor.android.vertical_ttfc.ui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据该tag，去搜索引用自己的地方，然后调用 method函数
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BackTop {
	String method();
}

/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * class-level layout annotation. BaseActivity and BaseFragment read it at run time and inflate the
 * layout whose id is value(). */
package com.kongzue.baseframework.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    /** Layout resource id of the screen. */
    int value();
}

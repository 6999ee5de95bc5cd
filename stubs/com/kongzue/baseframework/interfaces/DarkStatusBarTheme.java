/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * class-level status-bar style flag. value() true: the status bar shows dark icons (for light title
 * bars). BaseActivity applies it in onCreate. */
package com.kongzue.baseframework.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DarkStatusBarTheme {
    /** true: dark status-bar icons. */
    boolean value();
}

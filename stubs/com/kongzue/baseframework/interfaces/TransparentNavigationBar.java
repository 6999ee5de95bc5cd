/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * class-level navigation-bar flag. value() true: the navigation bar is transparent and the content is
 * laid out behind it (screens pad their bottom views by BaseActivity.getNavigationBarHeight()).
 * BaseActivity applies it in onCreate. */
package com.kongzue.baseframework.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TransparentNavigationBar {
    /** true: transparent navigation bar with the content laid out behind it. */
    boolean value();
}

/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * class-level status-bar colour. With it the activity's content is laid out behind the status bar,
 * which gets the colour value() (ARGB, 0 = transparent); the screens pad their title bars by
 * BaseActivity.getStatusBarHeight(). BaseActivity applies it in onCreate. */
package com.kongzue.baseframework.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StatusBarColor {
    /** Status-bar colour (ARGB); 0 is transparent. */
    int value();
}

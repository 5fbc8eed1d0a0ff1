/*
 * Runtime-retained annotation for a type that declares the app key and name, per-feature switches
 * that all default to true, a launch activity name, a project ID and a notification icon id.
 */
package fr.caldano;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface APConfiguration {
	String appkey();
	String appName();
	boolean activatePub() default true;
	boolean activateSondage() default true;
	boolean activatePush() default true;
	boolean activateLocation() default true;
	boolean activateCrashReport() default true;
	boolean activateAppreciation() default true;
	String myActivity() default "DemoAppsPanelActivity";
	String projectID() default "0000";
	int notificationIcon() default 2130837504;
}

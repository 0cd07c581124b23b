// Part of a small working replacement of the Android support library, written for this project.
// The annotation only; nothing checks it.
package android.support.annotation;

public @interface NonNull {
}

/*
 * Injects views and listeners into an activity from runtime annotations. doCreate reads Page on
 * the activity class to drop the window title and set the layout, then scans the class's fields.
 * View-typed fields marked Widget receive the view with that id, and other fields marked
 * ListenerTarget have their current value attached as a touch or click listener to the view with
 * that id. Fields whose view is not found yet are stored on the activity as failedFileds and
 * retried by reroadFields, which keeps only the ones still failing.
 */
package com.baidu.common.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Annotation {

    /**
     * Layout resource id in value, applied only when positive; hideTitle removes the window title.
     */
    public static @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Page {
        int value();

        boolean hideTitle() default false;
    }

    public static @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface SQLiteProperty {
        String value() default "";

        boolean index() default false;
    }

    public static @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Widget {
        int value();
    }

    public static @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface ListenerTarget {
        int value();
    }

    /**
     * Must run after super.onCreate and before any content is set, since requestWindowFeature has
     * to come before setContentView.
     */
    static void doCreate(BaseActivity activity) {
        Class<? extends Activity> clazz = activity.getClass();
        Page page = clazz.getAnnotation(Page.class);
        if (page != null) {
            if (page.hideTitle()) {
                activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            if (page.value() > 0) {
                activity.setContentView(page.value());
            }
        }
        // getDeclaredFields sees only fields declared on the concrete activity class, so annotated
        // fields inherited from a superclass are not injected.
        Field[] fields = clazz.getDeclaredFields();
        activity.failedFileds = initFields(activity, fields);
    }

    static void reroadFields(BaseActivity activity) {
        // Null means nothing is pending; once every field resolves, initFields returns null and
        // retries stop.
        if (activity.failedFileds != null) {
            activity.failedFileds = initFields(activity, activity.failedFileds);
        }
    }

    private static Field[] initFields(@SuppressWarnings("deprecation") Activity activity, Field[] fields) {
        ArrayList<Field> failed = null;
        for (Field f : fields) {
            Class<?> ft = f.getType();
            if (View.class.isAssignableFrom(ft)) {
                Widget w = f.getAnnotation(Widget.class);
                if (w != null) {
                    try {
                        View v = activity.findViewById(w.value());
                        // The view is not in the hierarchy yet, for example before setContentView,
                        // so the field is queued for a later retry.
                        if (v == null) {
                            if (failed == null) {
                                failed = new ArrayList<Field>();
                            }
                            failed.add(f);
                        } else {
                            f.setAccessible(true);
                            f.set(activity, v);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ListenerTarget t = f.getAnnotation(ListenerTarget.class);
                if (t != null) {
                    View target = activity.findViewById(t.value());
                    if (target == null) {
                        if (failed == null) {
                            failed = new ArrayList<Field>();
                        }
                        failed.add(f);
                    } else {
                        try {
                            f.setAccessible(true);
                            // The field's value at this moment is attached. A null value or an
                            // object of neither listener type is skipped, and an object
                            // implementing both gets only the touch listener.
                            Object listener = f.get(activity);
                            if (listener instanceof View.OnTouchListener) {
                                target.setOnTouchListener((View.OnTouchListener) listener);
                            } else if(listener instanceof View.OnClickListener){
                                target.setOnClickListener((View.OnClickListener) listener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
        return failed == null ? null : failed.toArray(new Field[failed.size()]);
    }

}

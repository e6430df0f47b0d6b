/*
 * Holds one custom permission name as a string constant, laid out like Android's generated
 * Manifest class.
 */
package cn.teltevel.activity;

public final class Manifest {
    public static final class permission {
        public static final String activity="getui.permission.GetuiService.cn.gaga.activity";
    }
}

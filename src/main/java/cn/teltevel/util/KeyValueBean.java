package cn.teltevel.util;

/**
 * One request parameter: a key and its value, sent as key=value.
 */
public class KeyValueBean {
    private String key;
    private String value;

    public KeyValueBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Holds one keyed setting. Each constructor fills the key and at most one of flag, number or
 * value, leaving the rest at Java defaults; typeName is not set by any constructor.
 */
package unnamed;

public final class Setting
{
    String key;
    String typeName;
    boolean flag;
    int number;
    String value;

    Setting(String key, boolean flag)
    {
        this.key = key;
        this.flag = flag;
    }

    Setting(String key, int number)
    {
        this.key = key;
        this.number = number;
    }

    Setting(String key)
    {
        this.key = key;
    }

    public Setting(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}

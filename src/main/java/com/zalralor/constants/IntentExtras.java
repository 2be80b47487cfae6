package com.zalralor.constants;

/**
 * The keys under which screens pass values to each other in intent extras.
 */
public class IntentExtras
{
    /**
     * @return The extra key for the value called name
     */
    public static String get(String name)
    {
        return name;
    }
}

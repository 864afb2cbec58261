package com.ai.cynerel;

public final class R
{
    public static final class drawable
    {
        public static final int notification_icon = 2130837660;
    }
    public static final class string
    {
        public static final int app_name = 2131230791;
    }
}

package com.calmezo.dynamicaction;

import java.util.HashMap;
import java.util.Map;

/**
 * The actions that the config file names: each action name maps to the activity class that
 * carries it out, with the highest action version that class handles.
 */
public class DAConfig
{
    public static class Action
    {
        public String name;
        public String className;
        public int version;
        public String desc;
    }

    private final Map<String, Action> mActions = new HashMap<String, Action>();

    public void addAction(Action action)
    {
        mActions.put(action.name, action);
    }

    public Action getAction(String name)
    {
        return mActions.get(name);
    }
}

/*
 * Contract for turning an input stream into a parsed config of type T.
 */
package com.calmezo.dynamicaction.cfg;

import java.io.InputStream;

public interface CfgParseable<T>
{
    T parseCfg(InputStream inputStream) throws Exception;
}

// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2.utils.enums): the passport environment.
package com.baidu.sapi2.utils.enums;

public enum Domain {
    DOMAIN_ONLINE
}

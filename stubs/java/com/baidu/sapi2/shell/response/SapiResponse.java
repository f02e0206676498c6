// Stand-in for the Baidu SAPI account SDK (com.baidu.sapi2.shell.response): a passport answer.
package com.baidu.sapi2.shell.response;

public class SapiResponse {
}

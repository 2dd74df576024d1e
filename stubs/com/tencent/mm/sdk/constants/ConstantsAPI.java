// Stand-in for the WeChat SDK's ConstantsAPI (old package not served; see stubs/ in the README).
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}

/*
 * Splits the raw result into key={value} items, keeps the values of resultStatus and result, and
 * ignores every other key. A null or empty string leaves both fields null.
 */
package com.syvitia.android.pay;

import android.text.TextUtils;

/**
 * 解析支付宝 PayTask.pay 返回的结果串，形如
 * resultStatus={9000};memo={...};result={...}
 * 各项的值里可以再含 ";" 或 "}"，只在 "};" 后紧跟下一个 key={ 处分项。
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // For example, "resultStatus={a};memo={b;c};result={d}" splits into "resultStatus={a",
        // "memo={b;c" and "result={d}".
        String[] resultParams = rawResult.split("\\};(?=\\w+=\\{)");
        for (int i = 0; i < resultParams.length; i++) {
            String resultParam = resultParams[i];
            int start = resultParam.indexOf("={");
            // Skips any piece without "={" (index -1) or with an empty key (index 0); start + 2
            // then steps past the "={" itself.
            if (start <= 0) {
                continue;
            }
            String key = resultParam.substring(0, start);
            String value = resultParam.substring(start + 2);
            // 只有最后一项还带着自己的 "}"
            if (i == resultParams.length - 1 && value.endsWith("}")) {
                value = value.substring(0, value.length() - 1);
            }
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

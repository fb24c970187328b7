package com.alipay.sdk.pay.demo;

/**
 * Stand-in for Alipay's sample PayResult (vendor sample code, in no artifact): reads the fields of a
 * result string "resultStatus={..};result={..};memo={..}".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = value(part);
            } else if (part.startsWith("result=")) {
                result = value(part);
            }
        }
    }

    private static String value(String part) {
        return part.substring(part.indexOf('{') + 1, part.lastIndexOf('}'));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

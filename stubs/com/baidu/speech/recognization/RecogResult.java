// Stand-in for the Baidu speech SDK sample's RecogResult (the SDK is not served): one result
// the recognizer reports, of type partial_result or final_result.
package com.baidu.speech.recognization;

public class RecogResult {
    public static final String TYPE_PARTIAL = "partial_result";
    public static final String TYPE_FINAL = "final_result";

    private final String resultType;
    private final String[] resultsRecognition;

    public RecogResult(String resultType, String[] resultsRecognition) {
        this.resultType = resultType;
        this.resultsRecognition = resultsRecognition;
    }

    public boolean isPartialResult() {
        return TYPE_PARTIAL.equals(resultType);
    }

    public String[] getResultsRecognition() {
        return resultsRecognition;
    }
}

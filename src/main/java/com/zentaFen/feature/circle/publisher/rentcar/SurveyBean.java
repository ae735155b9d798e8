/*
 * Holds the questionnaire answers; DrivingRouteModel sends pickupCity and daysCount as request
 * parameters.
 */
package com.zentaFen.feature.circle.publisher.rentcar;

import java.io.Serializable;

/**
 * @apiNote 问卷信息
 */
public class SurveyBean implements Serializable {

    public String pickupCity;
    public String pickupName;
    public String surveyId;
    public String daysCount;

}

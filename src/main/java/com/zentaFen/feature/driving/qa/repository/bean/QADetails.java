/*
 * Whole response for a group page, consumed by applyDetails; an empty or "0" group_id selects the
 * country layout, any other id the group layout with phases, waiting questions and ads.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class QADetails implements Serializable {

    public GroupDetails groupDetails;
    public List<GroupList.GroupCountry> groupList;
    public String group_id;
    public List<WaitAnswerList.WaitAnswer> waitAnswerList;
    public List<UsePhasesList.UserPhase> usePhasesList;
    public List<AdList.Ad> adList;
    public UnAnswerQuestionDetails unAnswerQuestionDetails;
    public ExperiencesRankDetails experiencesRankDetails;
}

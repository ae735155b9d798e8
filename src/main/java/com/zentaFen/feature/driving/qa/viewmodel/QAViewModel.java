/*
 * Loads question-and-answer data for a group page and publishes it through LiveData fields for the
 * screen to observe. Each of three feeds (page details, recommended answers, per-phase questions)
 * has a load method that subscribes an Rx observer bound to this view model, and a refresh method
 * that enqueues a call against a cache-refresh endpoint. Both routes hand non-null results to the
 * same apply method. applyDetails builds a mixed row list and, for a group with phases, starts the
 * per-phase request itself. Footer changes go through one shared FooterStatus.
 */
package com.zentaFen.feature.driving.qa.viewmodel;

import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.driving.qa.repository.bean.AdList;
import com.zentaFen.feature.driving.qa.repository.bean.Categories;
import com.zentaFen.feature.driving.qa.repository.bean.ExperiencesRankDetails;
import com.zentaFen.feature.driving.qa.repository.bean.FooterStatus;
import com.zentaFen.feature.driving.qa.repository.bean.GroupDetails;
import com.zentaFen.feature.driving.qa.repository.bean.GroupList;
import com.zentaFen.feature.driving.qa.repository.bean.GroupTitle;
import com.zentaFen.feature.driving.qa.repository.bean.QADetails;
import com.zentaFen.feature.driving.qa.repository.bean.Questions;
import com.zentaFen.feature.driving.qa.repository.bean.RecommendAnswer;
import com.zentaFen.feature.driving.qa.repository.bean.RecommendEvent;
import com.zentaFen.feature.driving.qa.repository.bean.TopicEvent;
import com.zentaFen.feature.driving.qa.repository.bean.UnAnswerQuestionDetails;
import com.zentaFen.feature.driving.qa.repository.bean.UsePhasesList;
import com.zentaFen.feature.driving.qa.repository.bean.WaitAnswerList;
import com.zentaFen.feature.driving.qa.repository.bean.WendaOfUsePhases;
import com.zentaFen.model.Account;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZHttpResponse;
import com.zentaFen.network.zapi.response.ZResponseDataCall;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.framework.livevw.RxLifeViewModel;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.LanguageUtils;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class QAViewModel extends RxLifeViewModel {
    /**
     * Sent as the per_page value, converted to a string, with every recommended-answer request.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Raw List because rows mix bean types: headers, titles, wrappers, event placeholders and a
     * footer, in the order applyDetails adds them.
     */
    public final MutableLiveData<List> listData = new MutableLiveData<>();
    public final MutableLiveData<RecommendAnswer> answerData = new MutableLiveData<>();
    public final MutableLiveData<RecommendAnswer> moreAnswerData = new MutableLiveData<>();
    public final MutableLiveData<Categories> categoriesData = new MutableLiveData<>();
    public final MutableLiveData<Questions> questionsData = new MutableLiveData<>();
    public final MutableLiveData<WaitAnswerList> waitAnswerData = new MutableLiveData<>();
    public final MutableLiveData<AdList> adData = new MutableLiveData<>();
    public final MutableLiveData<FooterStatus> footerData = new MutableLiveData<>();
    /**
     * Single instance reused by setFooterState, so observers of footerData receive this same
     * object on every post.
     */
    public final FooterStatus footerStatus = new FooterStatus();

    public MutableLiveData<AdList> getAdData() {
        return adData;
    }

    public MutableLiveData<Categories> getCategoriesData() {
        return categoriesData;
    }

    public MutableLiveData<List> getListData() {
        return listData;
    }

    public MutableLiveData<FooterStatus> getFooterData() {
        return footerData;
    }

    public FooterStatus getFooterStatus() {
        return footerStatus;
    }

    /**
     * Reads user id and token from the current account plus the app language, then subscribes;
     * toasts are off, errors fall to the base observer, and a null body is ignored.
     */
    public void loadQADetails(String groupId) {
        Account account = ZZCApplication.getInstance().getAccount();
        ApiService.getZjqApi().qaDetails(groupId, account.getUserId(), account.getToken(), LanguageUtils.getLanguage2(Utils.getContext()))
                .subscribe(new ZResponseDataObserver<QADetails>(this) {

                    @Override
                    public boolean isToastEnabled() {
                        return false;
                    }

                    @Override
                    public void onSuccess(QADetails qaDetails) {
                        if (qaDetails != null) {
                            applyDetails(qaDetails);
                        }
                    }

                });
    }

    /**
     * Same request against the cache-refresh endpoint, run with enqueue instead of an Rx
     * subscription; the failure and server-error overrides only call the base behaviour.
     */
    public void refreshQADetails(String groupId) {
        ZResponseDataCall<QADetails> serverDataCall = new ZResponseDataCall<QADetails>() {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
            }

            @Override
            public void showServerErrorToast(ZHttpResponse<QADetails> response) {
                super.showServerErrorToast(response);
            }

            @Override
            public void onSuccess(QADetails qaDetails) {
                if (qaDetails != null) {
                    applyDetails(qaDetails);
                }
            }
        };
        Account account = ZZCApplication.getInstance().getAccount();
        ApiService.getZjqApi().qaDetailsCacheRefresh(groupId, account.getUserId(), account.getToken(), LanguageUtils.getLanguage2(Utils.getContext()))
                .enqueue(serverDataCall);
    }

    /**
     * Unlike the other loads, toasts are on, and both the error-toast path and onError set the
     * shared footer to state 4 after the base handling.
     */
    public void loadRecommendAnswer(String groupId, int page) {
        ApiService.getZjqApi().recommendAnswer(groupId, String.valueOf(page), String.valueOf(PAGE_SIZE))
                .subscribe(new ZResponseDataObserver<RecommendAnswer>(this) {

                    // Set in onStart, before any response, so onSuccess can measure how long the
                    // request took.
                    private long startTime;

                    @Override
                    public boolean isToastEnabled() {
                        return true;
                    }

                    @Override
                    public void showErrorToast(ZHttpResponse<RecommendAnswer> response) {
                        super.showErrorToast(response);
                        setFooterState(4);
                    }

                    // Forwards to the outer applyRecommendAnswer with the group id captured from
                    // the enclosing method.
                    public final void applyAnswer(RecommendAnswer recommendAnswer, String groupId) {
                        QAViewModel.this.applyRecommendAnswer(recommendAnswer, groupId);
                    }

                    @Override
                    public void onSuccess(RecommendAnswer recommendAnswer) {
                        if (recommendAnswer != null) {
                            // keep the loading state visible for at least 1.5 seconds
                            final long apply = 1500L;
                            // A negative differ means less than 1.5 s has passed: a reply after
                            // 400 ms gives 400 - 1500 = -1100, so the apply is delayed 1100 ms and
                            // lands at 1.5 s; a reply after 2 s is applied at once.
                            final long differ = DateUtils.currentTimeMillis() - startTime - apply;
                            if (differ < 0) {
                                new Handler().postDelayed(() -> {
                                    applyAnswer(recommendAnswer, groupId);
                                }, -differ);
                            } else {
                                applyAnswer(recommendAnswer, groupId);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setFooterState(4);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        startTime = DateUtils.currentTimeMillis();
                    }

                });
    }

    /**
     * Skips both the minimum-delay logic and the footer updates: results go straight to
     * applyRecommendAnswer, and failures only take the base-class handling.
     */
    public void refreshRecommendAnswer(String groupId, int page) {
        ZResponseDataCall<RecommendAnswer> serverDataCall = new ZResponseDataCall<RecommendAnswer>() {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
            }

            @Override
            public void showServerErrorToast(ZHttpResponse<RecommendAnswer> response) {
                super.showServerErrorToast(response);
            }

            @Override
            public void onSuccess(RecommendAnswer recommendAnswer) {
                if (recommendAnswer != null) {
                    applyRecommendAnswer(recommendAnswer, groupId);
                }
            }
        };
        ApiService.getZjqApi().recommendAnswerCacheRefresh(groupId, String.valueOf(page), String.valueOf(PAGE_SIZE))
                .enqueue(serverDataCall);
    }

    /**
     * Fetches categories and questions for one use phase of a group; toasts are off and null
     * bodies are skipped.
     */
    public void loadWendaOfUsePhases(String use_phase_id, String groupId) {
        ApiService.getZjqApi().wendaOfUsePhases(use_phase_id, groupId)
                .subscribe(new ZResponseDataObserver<WendaOfUsePhases>(this) {

                    @Override
                    public boolean isToastEnabled() {
                        return false;
                    }

                    @Override
                    public void onSuccess(WendaOfUsePhases data) {
                        if (data != null) {
                            applyWendaOfUsePhases(data);
                        }
                    }

                });
    }

    /**
     * Enqueued cache-refresh variant; applyDetails calls this one, not the load method, for the
     * first phase.
     */
    public void refreshWendaOfUsePhases(String use_phase_id, String groupId) {
        ZResponseDataCall<WendaOfUsePhases> serverDataCall = new ZResponseDataCall<WendaOfUsePhases>() {
            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
            }

            @Override
            public void showServerErrorToast(ZHttpResponse<WendaOfUsePhases> response) {
                super.showServerErrorToast(response);
            }

            @Override
            public void onSuccess(WendaOfUsePhases data) {
                if (data != null) {
                    applyWendaOfUsePhases(data);
                }
            }
        };
        ApiService.getZjqApi().wendaOfUsePhasesCacheRefresh(use_phase_id, groupId)
                .enqueue(serverDataCall);
    }

    /**
     * The account's group id and name are updated before the layout choice, and group_id is stored
     * even when null or empty.
     */
    public final void applyDetails(QADetails t) {
        Account account = ZZCApplication.getInstance().getAccount();

        account.setGroupId(t.group_id);
        if (t.groupDetails != null) {
            account.setGroupName(t.groupDetails.name);
        }

        // Empty or "0" group_id selects the country layout; only the other branch also posts
        // waiting questions and ads and starts a phase request.
        if (TextUtils.isEmpty(t.group_id) || TextUtils.equals("0", t.group_id)) {//判断为国家接口

            // Country rows, in order: group header if present, country title, country wrapper if
            // present, rank title, rank block if present, a RecommendEvent placeholder and a
            // footer.
            List list = new ArrayList();

            //GroupName
            GroupDetails groupDetails = t.groupDetails;
            if (groupDetails != null) {
                list.add(groupDetails);
            }

            //CountryText
            list.add(new GroupTitle(Utils.getContext().getString(R.string.zjq_country)));

            //CountryList
            if (t.groupList != null) {
                // The response carries a bare country list; wrapping it in GroupList gives the row
                // a type of its own.
                GroupList group = new GroupList();
                group.groupList = t.groupList;
                list.add(group);
            }

            //RankText
            list.add(new GroupTitle(Utils.getContext().getString(R.string.zjq_rank)));

            //TopicRankList
            ExperiencesRankDetails experiencesRankDetails = t.experiencesRankDetails;
            if (experiencesRankDetails != null) {
                list.add(experiencesRankDetails);
            }

            //RecommendAnswer
            list.add(new RecommendEvent());

            //FooterStatus
            FooterStatus footer = new FooterStatus();
            // A fresh footer with state 1, separate from the shared footerStatus that
            // setFooterState changes.
            footer.footer_state = 1;
            list.add(footer);

            // The two titles, the placeholder and the footer are added unconditionally, so at
            // least four rows exist here and the post always happens.
            if (list.size() > 0) {
                getListData().postValue(list);
            }
        } else {
            // Group rows, in order: header carrying the country list, unanswered block, use title,
            // phases and an empty Categories row when phases exist, rank title, rank block, a
            // TopicEvent placeholder and a footer.
            List list = new ArrayList();
            //GroupName
            GroupDetails groupDetails = t.groupDetails;
            if (groupDetails != null) {
                // Mutates the received header so the country list travels inside it rather than as
                // its own row.
                groupDetails.groupList = new GroupList();
                groupDetails.groupList.groupList = t.groupList;
                list.add(groupDetails);
            }

            //UnAnswerQuestionDetails
            UnAnswerQuestionDetails questionDetails = t.unAnswerQuestionDetails;
            if (questionDetails != null) {
                list.add(questionDetails);
            }

            //UseText
            list.add(new GroupTitle(Utils.getContext().getString(R.string.zjq_use_car)));

            //UsePhasesList
            List<UsePhasesList.UserPhase> usePhasesList = t.usePhasesList;
            if (usePhasesList != null) {
                UsePhasesList usePhasesList1 = new UsePhasesList();
                usePhasesList1.usePhasesList = t.usePhasesList;
                usePhasesList1.group_id = t.group_id;
                list.add(usePhasesList1);

                //Categories
                list.add(new Categories());

                //WendaOfUsePhases of the first phase
                if (!t.usePhasesList.isEmpty() && t.usePhasesList.get(0) != null) {
                    // Only the first phase is requested; its categories and questions arrive later
                    // through categoriesData and questionsData, not through this list.
                    refreshWendaOfUsePhases(t.usePhasesList.get(0).id, t.group_id);
                }
            }

            //RankText
            String rank = String.format("%s%s", t.groupDetails != null ? t.groupDetails.name : "", Utils.getContext().getString(R.string.zjq_rank2));
            // The heading is the group name followed by a resource string; with no header the name
            // part is empty, so only the resource text shows.
            list.add(new GroupTitle(rank));

            //TopicRankList
            ExperiencesRankDetails experiencesRankDetails = t.experiencesRankDetails;
            if (experiencesRankDetails != null) {
                list.add(experiencesRankDetails);
            }

            //TopicEvent
            list.add(new TopicEvent());

            //FooterStatus
            FooterStatus footer = new FooterStatus();
            footer.footer_state = 1;
            list.add(footer);

            if (list.size() > 0) {
                getListData().postValue(list);
            }

            //WaitAnswerList
            List<WaitAnswerList.WaitAnswer> waitAnswerList = t.waitAnswerList;
            // Waiting questions go to their own LiveData only when the list is non-empty; a null
            // or empty list leaves the previous value in place.
            if (waitAnswerList != null && waitAnswerList.size() > 0) {
                WaitAnswerList waitAnswerList1 = new WaitAnswerList();
                waitAnswerList1.waitAnswerList = t.waitAnswerList;
                getWaitAnswerData().postValue(waitAnswerList1);
            }

            //AdList
            AdList adList = new AdList();
            // Ads are posted on every group-layout response, even when adList is null.
            adList.adList = t.adList;
            getAdData().postValue(adList);
        }
    }

    /**
     * Copies the list and pagination references into a new object and routes it by groupId: null
     * or "0" goes to answerData, any other id to moreAnswerData.
     */
    public final void applyRecommendAnswer(RecommendAnswer t, String groupId) {
        RecommendAnswer answer = new RecommendAnswer();
        answer.list = t.list;
        answer.pagination = t.pagination;
        if (groupId == null || TextUtils.equals(groupId, "0")) {
            getAnswerData().postValue(answer);
        } else {
            getMoreAnswerData().postValue(answer);
        }
    }

    /**
     * Splits one response into two posts; a null categories or questions list is passed through
     * unchanged inside its wrapper.
     */
    public final void applyWendaOfUsePhases(WendaOfUsePhases t) {
        Categories categories = new Categories();
        categories.categories = t.categories;
        getCategoriesData().postValue(categories);

        Questions questions = new Questions();
        questions.questions = t.questions;
        getQuestionsData().postValue(questions);
    }

    /**
     * Changes the shared footer in place and reposts it; postValue works from any thread, and
     * posts made before the main thread runs collapse into the last value.
     */
    public void setFooterState(int action) {
        footerStatus.footer_state = action;
        getFooterData().postValue(footerStatus);
    }

    public MutableLiveData<Questions> getQuestionsData() {
        return questionsData;
    }

    public MutableLiveData<RecommendAnswer> getMoreAnswerData() {
        return moreAnswerData;
    }

    public MutableLiveData<RecommendAnswer> getAnswerData() {
        return answerData;
    }

    public MutableLiveData<WaitAnswerList> getWaitAnswerData() {
        return waitAnswerData;
    }

}

/*
 * Response for one use phase: categories and questions, which applyWendaOfUsePhases posts to two
 * separate LiveData fields.
 */
package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;
import java.util.List;

public class WendaOfUsePhases implements Serializable {
    public List<Categories.Categorie> categories;
    public List<Questions.Question> questions;
}

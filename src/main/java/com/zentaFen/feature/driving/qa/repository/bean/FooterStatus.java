package com.zentaFen.feature.driving.qa.repository.bean;

import java.io.Serializable;

/** The list's footer row: 1 more, 2 loading, 3 no more, 4 failed. */
public class FooterStatus implements Serializable {

    public int footer_state;
}

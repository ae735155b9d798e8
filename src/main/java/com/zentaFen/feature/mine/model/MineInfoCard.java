package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MineInfoCard implements Serializable {
}

package com.zentaFen.feature.mine.model;

import androidx.lifecycle.ViewModel;

public class MineLoginBubbleDataViewModel extends ViewModel {
}

package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

/**
 * Zero-rated time slot of a usage type, as the plan recommender sends it. The app only carries
 * the list along with the plan and reads none of its values.
 */
public class ZeroRatedTime {
}

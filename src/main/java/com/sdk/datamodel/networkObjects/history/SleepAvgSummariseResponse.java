/*
 * Binds the generic page wrapper to SleepSummaryGeneral items.
 */
package com.sdk.datamodel.networkObjects.history;

public class SleepAvgSummariseResponse extends SleepSummaries<SleepSummaryGeneral> {
}

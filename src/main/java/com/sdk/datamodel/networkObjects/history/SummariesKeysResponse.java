/*
 * Binds the generic summaries container to key-map SleepSummaryGeneral items.
 */
package com.sdk.datamodel.networkObjects.history;

public class SummariesKeysResponse extends SleepSummaries<SleepSummaryGeneral>
{
}

/*
 * Binds the generic summaries container to complete sleep summary items.
 */
package com.sdk.datamodel.networkObjects.history;

public class SummariesCompleteResponse extends SleepSummaries<SleepSummaryComplete>
{
}

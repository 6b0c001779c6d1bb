/*
 * Callbacks through which a DataSource reports a finished or failed request.
 */
package com.norrofen.bcbapp.datasource;

public interface DataSourceDelegate {
    public void OnDidFinishLoad(int nTag);
    public void OnDidFailLoad(int nTag, String strMsg,int nErrorCode);
}

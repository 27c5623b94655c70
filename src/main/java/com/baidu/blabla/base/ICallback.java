/*
 * Success-or-failure notification that carries no result data.
 */
package com.baidu.blabla.base;

public interface ICallback {

	void onSuccess();

	void onFail();

}

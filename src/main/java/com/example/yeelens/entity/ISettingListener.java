/*
 * Callback for a setting request: a type code with its payload on success, or an error message.
 */
package com.example.yeelens.entity;

public interface ISettingListener {
	void onSuccess(int nType, Object object);
	
	void onFailure(String err);
}

/*
 * Holds form data in two scopes: the instance fields (id, name, schema, description, status)
 * describe one form record, while formNameFromJS, formNames and formAndData are static, so each is
 * a single value for the whole process. Setting a static value through any caller replaces it for
 * every other caller.
 */
package com.zalmemex.kriti.wgsdi.beans;

public class FormBean {

	
	
	/**
	 * Both the public field and its static setter write the same slot, and it reads null until
	 * something sets it.
	 */
	public static String formNameFromJS;
	private static String formNames;

	public static String getFormNameFromJS() {
		return formNameFromJS;
	}

	public static void setFormNameFromJS(String formNameFromJS) {
		FormBean.formNameFromJS = formNameFromJS;
	}

	public static String getFormNames() {
		return formNames;
	}

	public static void setFormNames(String formNames) {
		FormBean.formNames = formNames;
	}

	public int formId;
	public String formName;
	public String formSchema;
	public String formDescription;
	/**
	 * Defaults to false for a new bean until setFormStatus is called.
	 */
	public boolean formStatus;
	
	public static String formAndData = null;
	public int getFormId() {
		return formId;
	}

	public static String getFormAndData() {
		return formAndData;
	}

	public static void setFormAndData(String formAndData) {
		FormBean.formAndData = formAndData;
	}

	public void setFormId(int formId) {
		this.formId = formId;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getFormSchema() {
		return formSchema;
	}

	public void setFormSchema(String formSchema) {
		this.formSchema = formSchema;
	}

	public String getFormDescription() {
		return formDescription;
	}

	public void setFormDescription(String formDescription) {
		this.formDescription = formDescription;
	}

	public boolean isFormStatus() {
		return formStatus;
	}

	public void setFormStatus(boolean formStatus) {
		this.formStatus = formStatus;
	}
	
	
	
	
}

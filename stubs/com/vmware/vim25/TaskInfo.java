// Replacement of VMware's vSphere SDK type (not served by any registry): only the members this project calls.
package com.vmware.vim25;

public class TaskInfo {

	private TaskInfoState state;

	private LocalizedMethodFault error;

	private Object result;

	private Integer progress;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TaskInfoState getState() {
		return state;
	}

	public void setState(TaskInfoState state) {
		this.state = state;
	}

	public LocalizedMethodFault getError() {
		return error;
	}

	public void setError(LocalizedMethodFault error) {
		this.error = error;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}
}

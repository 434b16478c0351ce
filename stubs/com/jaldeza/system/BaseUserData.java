// Stand-in for sign-in, which is not rebuilt: the maker's core library (com.jaldeza.system) keeps
// the signed-in user here. This replacement always holds one user, id 1.
package com.jaldeza.system;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

@ManagedBean(name = "userData")
@SessionScoped
public class BaseUserData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long userId = 1L;

	public Long getUserId() {
		return userId;
	}
}

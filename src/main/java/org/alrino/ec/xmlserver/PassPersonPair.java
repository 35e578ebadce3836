/*
 * Pairs a password with a person name, and is the key type of the server's sample map.
 */
package org.alrino.ec.xmlserver;

import java.io.Serializable;

public class PassPersonPair implements Serializable {
	private static final long serialVersionUID = -7985305077469360622L;
	public String password;
	public String person;
	public PassPersonPair(String pass, String pers){
		this.password = pass;
		this.person = pers;
	}
	@Override
	public String toString(){
		return new StringBuilder(">> ").append(this.password).append(" ").append(this.person).toString();
	}
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof PassPersonPair) {
			if(((PassPersonPair) obj).password.equals(this.password)&&((PassPersonPair) obj).person.equals(this.person))
				return true;
			return false;
		}
		return false;
	}
	
	
}

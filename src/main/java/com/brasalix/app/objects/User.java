/*
 * Plain data holder for a user account: id, first and last name, email, phone, shop id and mdp,
 * each a string that starts empty. Values are stored exactly as set, with no checks or changes.
 */
package com.brasalix.app.objects;

public class User {

	private String idUser, firstName, lastName, email, tel, idMagasin, mdp;

	public User() {
		idUser = "";
		firstName = "";
		lastName = "";
		email = "";
		tel = "";
		idMagasin = "";
		mdp = "";
	}

	public String getIdUser() {
		return idUser;
	}

	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getIdMagasin() {
		return idMagasin;
	}

	public void setIdMagasin(String idMagasin) {
		this.idMagasin = idMagasin;
	}

	public String getMdp() {
		return mdp;
	}

	public void setMdp(String mdp) {
		this.mdp = mdp;
	}
}

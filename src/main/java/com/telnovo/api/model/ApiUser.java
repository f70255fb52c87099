/*
 * A user's nombre and pseudonimo, each with a getter and setter.
 */
package com.telnovo.api.model;

public class ApiUser {

	private String nombre;
	private String pseudonimo;

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getPseudonimo() {
		return pseudonimo;
	}

	public void setPseudonimo(String pseudonimo) {
		this.pseudonimo = pseudonimo;
	}
}

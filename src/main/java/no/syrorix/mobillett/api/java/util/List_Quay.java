/*
 * Declares a concrete ArrayList type whose elements are Quay objects.
 */
package no.syrorix.mobillett.api.java.util;

import java.util.ArrayList;

import no.syrorix.mobillett.model.Quay;

public class List_Quay extends ArrayList<Quay> {
}

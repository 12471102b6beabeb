package com.tools;

/** Only a type: the parameter of FragmentPatientListAdapter.ContactsAdapterListener. */
public class Contact {
}

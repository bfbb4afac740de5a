/*
 * Builds Spring ResponseEntity objects with a fixed HTTP status. Seven of the nine statuses offer
 * three overloads: no body, a body, or a body plus headers. The forms without a body send the
 * literal string "{}", an empty JSON object, so the client still receives a JSON object. The 401
 * and 412 helpers take a body and have no form without one.
 */
package util;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

// Methods that return the respective ResponseEntity based on HttpStatus code

public final class ResponseHandler {

	/**
	 * Private so the class serves only as a holder of static factories.
	 */
	private ResponseHandler() {

	}

	/**
	 * 200 OK; the "{}" String is written as given, not built from an object.
	 */
	public static ResponseEntity<?> sendSuccess() {
		return new ResponseEntity<>("{}", HttpStatus.OK);
	}

	public static ResponseEntity<?> sendSuccess(Object jsonbody) {
		return new ResponseEntity<>(jsonbody, HttpStatus.OK);
	}

	/**
	 * Headers go in as a MultiValueMap, so one header name may carry several values.
	 */
	public static ResponseEntity<?> sendSuccess(Object jsonbody, MultiValueMap<String, String> headers) {
		return new ResponseEntity<>(jsonbody, headers, HttpStatus.OK);
	}

	/**
	 * 201 Created, with the same three body and header options as sendSuccess.
	 */
	public static ResponseEntity<?> sendCreated() {
		return new ResponseEntity<>("{}", HttpStatus.CREATED);
	}

	public static ResponseEntity<?> sendCreated(Object jsonbody) {
		return new ResponseEntity<>(jsonbody, HttpStatus.CREATED);
	}

	public static ResponseEntity<?> sendCreated(Object jsonbody, MultiValueMap<String, String> headers) {
		return new ResponseEntity<>(jsonbody, headers, HttpStatus.CREATED);
	}

	/**
	 * 202 Accepted, again with the "{}" default when no body is given.
	 */
	public static ResponseEntity<?> sendAccepted() {
		return new ResponseEntity<>("{}", HttpStatus.ACCEPTED);
	}

	public static ResponseEntity<?> sendAccepted(Object jsonbody) {
		return new ResponseEntity<>(jsonbody, HttpStatus.ACCEPTED);
	}

	public static ResponseEntity<?> sendAccepted(Object jsonbody, MultiValueMap<String, String> headers) {
		return new ResponseEntity<>(jsonbody, headers, HttpStatus.ACCEPTED);
	}

	/**
	 * 401 Unauthorized; the caller must supply the body, since this status has no empty default.
	 */
	public static ResponseEntity<?> sendUnauthorized(Object body) {
		return new ResponseEntity<>(body, HttpStatus.UNAUTHORIZED);
	}

	public static ResponseEntity<?> sendUnauthorized(Object body, MultiValueMap<String, String> headers) {
		return new ResponseEntity<>(body, headers, HttpStatus.UNAUTHORIZED);
	}

	/**
	 * 412 Precondition Failed, which like 401 requires an explicit body.
	 */
	public static ResponseEntity<?> sendPreConditionFailed(Object body) {
		return new ResponseEntity<>(body, HttpStatus.PRECONDITION_FAILED);
	}

	public static ResponseEntity<?> sendPreConditionFailed(Object body, MultiValueMap<String, String> headers) {
		return new ResponseEntity<>(body, headers, HttpStatus.PRECONDITION_FAILED);
	}

	/**
	 * 400 Bad Request with the "{}" default body.
	 */
	public static ResponseEntity<?> sendBadRequest() {
		return new ResponseEntity<>("{}", HttpStatus.BAD_REQUEST);
	}

	public static ResponseEntity<?> sendBadRequest(Object jsonbody) {
		return new ResponseEntity<>(jsonbody, HttpStatus.BAD_REQUEST);
	}

	public static ResponseEntity<?> sendBadRequest(Object jsonbody, MultiValueMap<String, String> headers) {
		return new ResponseEntity<>(jsonbody, headers, HttpStatus.BAD_REQUEST);
	}

	/**
	 * 409 Conflict with the "{}" default body.
	 */
	public static ResponseEntity<?> sendConflict() {
		return new ResponseEntity<>("{}", HttpStatus.CONFLICT);
	}

	public static ResponseEntity<?> sendConflict(Object jsonbody) {
		return new ResponseEntity<>(jsonbody, HttpStatus.CONFLICT);
	}

	public static ResponseEntity<?> sendConflict(Object jsonbody, MultiValueMap<String, String> headers) {
		return new ResponseEntity<>(jsonbody, headers, HttpStatus.CONFLICT);
	}

	/**
	 * 422 Unprocessable Entity with the "{}" default body.
	 */
	public static ResponseEntity<?> sendUnprocessable() {
		return new ResponseEntity<>("{}", HttpStatus.UNPROCESSABLE_ENTITY);
	}

	public static ResponseEntity<?> sendUnprocessable(Object jsonbody) {
		return new ResponseEntity<>(jsonbody, HttpStatus.UNPROCESSABLE_ENTITY);
	}

	public static ResponseEntity<?> sendUnprocessable(Object jsonbody, MultiValueMap<String, String> headers) {
		return new ResponseEntity<>(jsonbody, headers, HttpStatus.UNPROCESSABLE_ENTITY);
	}

	/**
	 * 410 Gone with the "{}" default body.
	 */
	public static ResponseEntity<?> sendGone() {
		return new ResponseEntity<>("{}", HttpStatus.GONE);
	}

	public static ResponseEntity<?> sendGone(Object jsonbody) {
		return new ResponseEntity<>(jsonbody, HttpStatus.GONE);
	}

	public static ResponseEntity<?> sendGone(Object jsonbody, MultiValueMap<String, String> headers) {
		return new ResponseEntity<>(jsonbody, headers, HttpStatus.GONE);
	}
}

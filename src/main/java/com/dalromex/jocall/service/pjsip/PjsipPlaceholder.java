/*
 * Empty package-private class with no members or behavior.
 */
package com.dalromex.jocall.service.pjsip;

class PjsipPlaceholder
{
}

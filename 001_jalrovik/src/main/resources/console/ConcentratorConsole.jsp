<%@ page contentType="text/html; charset=UTF-8" import="java.util.List, com.jalrovik.http.java.UhfStatusInfo" %>
<%-- The concentrator's status page: what UhfConsoleStatusServlet puts in the session. --%>
<!DOCTYPE html>
<html>
<head><title>UHF Concentrator</title></head>
<body>
<h2>${sessionScope.plantDetails}</h2>
<h3>${sessionScope.concentratorDetails}</h3>
<p>Version: ${sessionScope.version}</p>
<% if (Boolean.TRUE.equals(session.getAttribute("isOffline"))) { %>
<p style="color: #ff4d4d">OFFLINE since ${sessionScope.timeOfLastConnection}</p>
<% } %>
<% if (Boolean.TRUE.equals(session.getAttribute("uhfLicenseExceeded"))) { %>
<p style="color: #ff4d4d">Licence exceeded for plant ${sessionScope.plantCode}: ${sessionScope.concentratorLicenseMaxValue}
 concentrators licensed, ${sessionScope.concentratorLicenseExceededValue} over the licence.</p>
<% } %>
<% if (session.getAttribute("speedWayConnectReaderIp") != null) { %>
<p style="color: #ff4d4d">SpeedWayConnect software detected on UHF reader ${sessionScope.speedWayConnectReaderIp}!</p>
<% } %>
<table border="1">
<tr><th>Workstation</th><th>IP:Port</th><th>Status</th><th>Last scan</th><th>Offline scans</th><th></th></tr>
<% for (UhfStatusInfo usi : (List<UhfStatusInfo>) session.getAttribute("listUhfStatusInfo")) { %>
<tr><% pageContext.setAttribute("usi", usi); %>
<td>${usi.workstationDescription}</td>
<td>${usi.ipAndPort}</td>
<td style="background: ${usi.readerStatusBackgroundColor}; color: ${usi.readerStatusForegroundColor}">${usi.readerStatus}</td>
<td style="background: ${usi.lastScanBackgroundColor}; color: ${usi.lastScanForegroundColor}">${usi.lastScanTimeDifference}</td>
<td>${usi.countOfflineScans}</td>
<td><form method="post" action="./"><input type="hidden" name="readerID" value="${usi.id}"><input type="submit" value="Restart"></form></td>
</tr>
<% } %>
</table>
<form method="post" action="./">
<input type="hidden" name="debugMode" value="${sessionScope.debugChecked}">
<input type="checkbox" disabled ${sessionScope.debugChecked}> Debug <input type="submit" value="Switch debug">
</form>
<form method="post" action="./"><input type="hidden" name="shutdown" value="true"><input type="submit" value="Shut down"></form>
</body>
</html>

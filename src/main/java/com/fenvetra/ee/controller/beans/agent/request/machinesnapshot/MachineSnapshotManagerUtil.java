/*
 * Converts machine snapshot protobuf messages from the agent API into controller DTOs, and gzips
 * or gunzips the .NET snapshot state. compressMachineSnapshotContents replaces the .NET state in a
 * snapshot builder with compressed bytes plus the uncompressed length.
 * inflateAndReadMachineSnapshotFromBinary reverses this, checking the decompressed size against
 * that length. The DTO converters build the tree from the top down: snapshot, contents, .NET
 * state, processes, app pools and their executing requests. A null message becomes null, and a
 * null or empty list becomes an empty array. Contents must be inflated before they reach
 * getMachineSnapshotContentsDTO, which copies only the .NET state.
 */
package com.fenvetra.ee.controller.beans.agent.request.machinesnapshot;

import com.appdynamics.agent.api.AgentAPI;
import com.google.protobuf.ByteString;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.DotNetAppPoolInformation;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.DotNetAppPoolRequest;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.DotNetMachineSnapshotState;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.DotNetProcessInformation;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotContents;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotPolicyEventType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MachineSnapshotManagerUtil
{
    /**
     * Compress machine snapshot data if it needs to be compressed.
     * 
     * @param snapshotBuilder
     * @throws IOException
     */
    public static void compressMachineSnapshotContents(AgentAPI.MachineSnapshotData.Builder snapshotBuilder)
            throws IOException
    {
        AgentAPI.MachineSnapshotContents machineSnapshotContents = snapshotBuilder.getMachineSnapshotContents();

        // Contents without .NET state are returned untouched, so the builder keeps whatever
        // contents it already had.
        if (machineSnapshotContents == null || machineSnapshotContents.getDotNetMachineSnapshotState() == null)
        {
            // we currently only compress dotNet machine snapshots
            return;
        }

        compressDotNetMachineSnapshot(snapshotBuilder);
    }

    /**
     * Serializes the .NET state of the contents and gzips it. The contents are then replaced by one
     * holding only the compressed bytes, the flag and the uncompressed size, so the plain .NET
     * state is no longer in the builder afterwards.
     */
    private static void compressDotNetMachineSnapshot(AgentAPI.MachineSnapshotData.Builder snapshotBuilder)
            throws IOException
    {
        // toByteArray serializes the .NET state message. Its length becomes the original length
        // that inflation later checks against.
        byte[] uncompressedBytes = snapshotBuilder.getMachineSnapshotContents().getDotNetMachineSnapshotState()
                .toByteArray();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream);
        try
        {
            gzipOutputStream.write(uncompressedBytes);
        } finally
        {
            // Closing in finally writes the gzip trailer and releases the deflater even if write
            // throws. The output bytes are read only after this point, because until close the
            // gzip data is incomplete.
            gzipOutputStream.close();
        }

        // A fresh contents builder is used instead of editing the old contents, and that is how
        // the uncompressed .NET state gets dropped.
        AgentAPI.MachineSnapshotContents.Builder contentsBuilder = AgentAPI.MachineSnapshotContents.newBuilder();
        contentsBuilder.setIsCompressed(true);
        contentsBuilder.setCompressedData(ByteString.copyFrom(outputStream.toByteArray()));
        contentsBuilder.setOriginalLength(uncompressedBytes.length);

        snapshotBuilder.setMachineSnapshotContents(contentsBuilder.build());
    }

    /**
     * Gunzips compressedData, refuses any output beyond originalLength, and parses the result as
     * the .NET state. The state is set on the same builder that was passed in, and that builder is
     * returned. The compressed bytes and the compressed flag stay set on it.
     */
    public static AgentAPI.MachineSnapshotContents.Builder inflateAndReadMachineSnapshotFromBinary(
            AgentAPI.MachineSnapshotContents.Builder contentsBuilder) throws DataFormatException, IOException,
            ClassNotFoundException
    {
        byte[] compressedData = contentsBuilder.getCompressedData().toByteArray();
        int originalLength = contentsBuilder.getOriginalLength();
        // A negative length would make the buffer size below negative, so it is rejected before
        // any decompression.
        if (originalLength < 0)
            throw new DataFormatException("Invalid original length of machine snapshot data: " + originalLength);

        // Decompress the bytes
        GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(compressedData));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The buffer holds at most 8192 bytes and never more than the expected output. With
        // originalLength 0 the buffer is empty, so read returns 0, the loop ends at once, and the
        // state is parsed from zero bytes.
        byte[] buf = new byte[Math.min(originalLength, 8192)];
        try
        {
            long total = 0;
            int len;
            // read returns -1 at end of stream, which ends the loop. Example: with originalLength
            // 10000, chunks are at most 8192 bytes, so running totals such as 8192 and then 10000
            // pass. Any byte beyond 10000 throws before it is written, so bos never grows past
            // originalLength.
            while ((len = gzipInputStream.read(buf)) > 0)
            {
                total += len;
                if (total > originalLength)
                    throw new DataFormatException("Decompressed machine snapshot data exceeds original length: "
                            + originalLength);
                bos.write(buf, 0, len);
            }
        } finally
        {
            gzipInputStream.close();
        }
        byte[] uncompressedBinary = bos.toByteArray();
        bos.close();

        // parseFrom throws InvalidProtocolBufferException, which is an IOException, when the bytes
        // are not a valid message.
        contentsBuilder.setDotNetMachineSnapshotState(AgentAPI.DotNetMachineSnapshotState.parseFrom(uncompressedBinary));
        return contentsBuilder;
    }

    /**
     * Contents and summary are converted separately, and either one may come back null while the
     * other is filled.
     */
    public static MachineSnapshotData getMachineSnapshotDataDTO(AgentAPI.MachineSnapshotData snapshot)
    {
        if (snapshot == null)
            return null;

        MachineSnapshotData snapshotDto = new MachineSnapshotData();
        snapshotDto.setMachineSnapshotContents(getMachineSnapshotContentsDTO(snapshot.getMachineSnapshotContents()));
        snapshotDto.setMachineSnapshotDataSummary(getMachineSnapshotDataSummaryDTO(snapshot
                .getMachineSnapshotDataSummary()));
        return snapshotDto;
    }

    /**
     * Keeps the input order and length, and a null element becomes a null entry. The result is
     * never null.
     */
    public static MachineSnapshotDataSummary[] getMachineSnapshotDataSummaryDTOs(
            AgentAPI.MachineSnapshotDataSummary[] snapshotSummaries)
    {
        if (snapshotSummaries == null || snapshotSummaries.length == 0)
            return new MachineSnapshotDataSummary[0];

        MachineSnapshotDataSummary[] snapshotSummaryDtos = new MachineSnapshotDataSummary[snapshotSummaries.length];
        int i = 0;
        for (AgentAPI.MachineSnapshotDataSummary snapshotSummary : snapshotSummaries)
        {
            snapshotSummaryDtos[i++] = getMachineSnapshotDataSummaryDTO(snapshotSummary);
        }

        return snapshotSummaryDtos;
    }

    public static MachineSnapshotDataSummary getMachineSnapshotDataSummaryDTO(
            AgentAPI.MachineSnapshotDataSummary snapshotSummary)
    {
        if (snapshotSummary == null)
            return null;

        MachineSnapshotDataSummary snapshotSummaryDto = new MachineSnapshotDataSummary();
        snapshotSummaryDto.setId(snapshotSummary.getId());
        snapshotSummaryDto.setControllerTime(snapshotSummary.getControllerTime());
        snapshotSummaryDto.setLocalStartTime(snapshotSummary.getLocalStartTime());
        snapshotSummaryDto.setMachineId(snapshotSummary.getMachineId());
        snapshotSummaryDto.setCpuUsage(snapshotSummary.getCpuUsage());
        snapshotSummaryDto.setMemoryUsage(snapshotSummary.getMemoryUsage());
        // Enums are mapped by name through valueOf, so a constant name missing from the DTO enum
        // makes valueOf throw IllegalArgumentException.
        snapshotSummaryDto.setSnapshotType(MachineSnapshotType.valueOf(snapshotSummary.getSnapshotType().toString()));
        // A null policy event type stays null instead of being converted.
        snapshotSummaryDto
                .setPolicyEventType(snapshotSummary.getPolicyEventType() == null ? null : MachineSnapshotPolicyEventType
                        .valueOf(snapshotSummary.getPolicyEventType().toString()));
        snapshotSummaryDto.setArchived(snapshotSummary.getArchived());
        return snapshotSummaryDto;
    }

    /**
     * Callers must inflate compressed contents first. The assert checks this only when assertions
     * are enabled, and the compressed bytes are never copied into the DTO.
     */
    public static MachineSnapshotContents getMachineSnapshotContentsDTO(AgentAPI.MachineSnapshotContents snapshotContents)
    {
        if (snapshotContents == null)
            return null;

        assert (snapshotContents.hasCompressedData() == false);

        MachineSnapshotContents contentsDto = new MachineSnapshotContents();
        contentsDto.setDotNetMachineSnapshotState(getDotNetMachineSnapshotStateDTO(snapshotContents
                .getDotNetMachineSnapshotState()));
        return contentsDto;
    }

    /**
     * The process and app pool lists become arrays, which are empty rather than null when a list
     * is null or empty.
     */
    public static DotNetMachineSnapshotState getDotNetMachineSnapshotStateDTO(AgentAPI.DotNetMachineSnapshotState state)
    {
        if (state == null)
            return null;

        DotNetMachineSnapshotState snapshotStateDto = new DotNetMachineSnapshotState();
        snapshotStateDto.setProcessInfos(getDotNetProcessInformationDTOs(state.getProcessInfoList()));
        snapshotStateDto.setPoolInfos(getDotNetAppPoolInformationDTOs(state.getPoolInfoList()));
        return snapshotStateDto;
    }

    /**
     * Keeps list order. A null element in the list becomes a null entry in the array.
     */
    public static DotNetProcessInformation[] getDotNetProcessInformationDTOs(
            List<AgentAPI.DotNetProcessInformation> processInfos)
    {
        if (processInfos == null || processInfos.size() == 0)
            return new DotNetProcessInformation[0];

        DotNetProcessInformation[] processInfoDtos = new DotNetProcessInformation[processInfos.size()];
        int i = 0;
        for (AgentAPI.DotNetProcessInformation processInfo : processInfos)
        {
            processInfoDtos[i++] = getDotNetProcessInformationDTO(processInfo);
        }

        return processInfoDtos;
    }

    public static DotNetProcessInformation getDotNetProcessInformationDTO(AgentAPI.DotNetProcessInformation processInfo)
    {
        if (processInfo == null)
            return null;

        DotNetProcessInformation processInfoDto = new DotNetProcessInformation();
        processInfoDto.setProcessName(processInfo.getProcessName());
        processInfoDto.setProcessId(processInfo.getProcessId());
        processInfoDto.setDescription(processInfo.getDescription());
        processInfoDto.setCpuUsage(processInfo.getCpuUsage());
        processInfoDto.setMemoryUsage(processInfo.getMemoryUsage());
        return processInfoDto;
    }

    /**
     * Same pattern as the process list: order is kept, and null or empty input yields an empty
     * array.
     */
    public static DotNetAppPoolInformation[] getDotNetAppPoolInformationDTOs(
            List<AgentAPI.DotNetAppPoolInformation> poolInfoList)
    {
        if (poolInfoList == null || poolInfoList.size() == 0)
            return new DotNetAppPoolInformation[0];

        DotNetAppPoolInformation[] poolInfoDtos = new DotNetAppPoolInformation[poolInfoList.size()];
        int i = 0;
        for (AgentAPI.DotNetAppPoolInformation poolInfo : poolInfoList)
        {
            poolInfoDtos[i++] = getDotNetAppPoolInformationDTO(poolInfo);
        }
        return poolInfoDtos;
    }

    /**
     * Executing requests are converted in the same pass, so the returned pool carries its full
     * request array.
     */
    public static DotNetAppPoolInformation getDotNetAppPoolInformationDTO(AgentAPI.DotNetAppPoolInformation poolInfo)
    {
        if (poolInfo == null)
            return null;

        DotNetAppPoolInformation poolInfoDto = new DotNetAppPoolInformation();
        poolInfoDto.setName(poolInfo.getName());
        poolInfoDto.setRequestsPerSec(poolInfo.getRequestsPerSec());
        poolInfoDto.setArrivalRate(poolInfo.getArrivalRate());
        poolInfoDto.setMaxQueueItemAge(poolInfo.getMaxQueueItemAge());
        poolInfoDto.setExecutingRequests(getDotNetAppPoolRequestDTOs(poolInfo.getExecutingRequestsList()));
        return poolInfoDto;
    }

    /**
     * Keeps request order, and a null or empty list yields an empty array, never null.
     */
    public static DotNetAppPoolRequest[] getDotNetAppPoolRequestDTOs(List<AgentAPI.DotNetAppPoolRequest> requests)
    {
        if (requests == null || requests.size() == 0)
            return new DotNetAppPoolRequest[0];

        DotNetAppPoolRequest[] requestDtos = new DotNetAppPoolRequest[requests.size()];
        int i = 0;
        for (AgentAPI.DotNetAppPoolRequest request : requests)
        {
            requestDtos[i++] = getDotNetAppPoolRequestDTO(request);
        }
        return requestDtos;
    }

    public static DotNetAppPoolRequest getDotNetAppPoolRequestDTO(AgentAPI.DotNetAppPoolRequest request)
    {
        if (request == null)
            return null;

        DotNetAppPoolRequest requestDto = new DotNetAppPoolRequest();
        requestDto.setUrl(request.getUrl());
        requestDto.setVerb(request.getVerb());
        requestDto.setTimeElapsed(request.getTimeElapsed());
        return requestDto;
    }

}
